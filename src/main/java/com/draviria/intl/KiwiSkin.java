/*
 * Font sizes, weights and colours for text styling; each size is a base pixel value passed through
 * IntlUtils.scale on every read, so callers get the scaled value.
 */
package com.draviria.intl;

public class KiwiSkin {

	public enum FontSize {

		FIFTY_TWO(52),
		FOURTY_FOUR(44),
		THIRTY_TWO(32),
		TWENTY_TWO(22),;

		private int fontSize = -1;

		FontSize(int size){
			fontSize = size;
		}
		
		public int getSize(){
			return IntlUtils.scale(fontSize);
		}
		
		/**
		 * Picks the 52 size when the width is above the scaled 600, and the 32 size otherwise; a
		 * width equal to the threshold gets 32.
		 */
		public static int getSize(int stackWidth) {
			return (stackWidth > IntlUtils.scale(600.0) ? FIFTY_TWO.getSize() : THIRTY_TWO.getSize());
		}
	}
	
	public enum FontWeight {

		BOLD,
		NORMAL,
		SHADOW,
		EXTRABOLD,
		TISABOLD,
		TISAREGULAR
		

	}
	
	public enum FontColor {
		
		CUSTOMYELLOW,
		CUSTOMRED,
		LIGHTBROWN,
		WHITE,
		CUSTOMGREEN,
		CUSTOMGREY,
		CUSTOMWHITE,
		CUSTOMORANGE,
		THICKYELLOW,
		CUSTOMYELLOW2,
		CUSTOMYELLOW3,
		CUSTOMPINK,
		ORANGERED,
		DARKBROWN,
		CUSTOMBROWN,
		THICKBROWN,
		BLACK,
		;
	}
	
}
