// Stands in for the old libGDX engine's TableLayout (0.9.x era, EsotericSoftware tablelayout): the cells of a Table,
// their layout, and the parser for layout files.
//
// Layout DSL accepted by parse() (a subset of the old tablelayout language):
//   - Whitespace separates tokens; "//" starts a comment running to the end of the line.
//   - Table properties come first, before any cell: bare words or key:value, e.g.  pad:10  padTop:5  align:top
//     width:300  height:200  background:panelPatch (a NinePatch name in the skin)  debug (ignored).
//   - A cell is a widget followed by optional widget properties in parentheses, then cell properties:
//       [name]                 a named cell; its widget is the one registered under that name, else the cell is empty
//       [name:Class]           a named cell holding a new widget of Class; [:Class] has no name
//       'text' or "text"       a Label with the skin's "default" LabelStyle
//       { ... }                a nested Table (same rules inside); [name]{ ... } or [name:Class]{ ... } names it / uses a Table subclass
//       < ... >                a Stack of the widgets inside (each widget may have its own (props)); [name]< ... > names it
//     Class is a short name (Button, Label, Image, Slider, Table, Stack, FlickScrollPane) or a class under a prefix given to
//     LibgdxToolkit.addClassPrefix (e.g. TextureAssetImage), or a full class name.
//   - Widget properties:  ( key:value key:'quoted value' ... )
//       Button: style:name (ButtonStyle in the skin, default "default")
//       Label:  text:'...' (or a bare 'quoted' string), style:name (LabelStyle, default "default"), wrap:true
//       Image:  image:name (a NinePatch, or a TextureRegion, in the skin), scaling:fit|fill|stretch|none, align:...
//       Slider: min:0 max:100 step:1 style:name (SliderStyle)
//       anything else: set through a public setter setKey(value) or a public field key (numbers, booleans, strings,
//       alignments, Scaling/Color constants and skin resources by name are converted), e.g. (visible:false textureFile:x.png)
//   - Cell properties (bare words or key:value):
//       expand expandX expandY fill fillX fillY ignore  center left right top bottom  (uniform is accepted and ignored)
//       width:n height:n size:w,h minWidth:n minHeight:n prefWidth:n prefHeight:n maxWidth:n maxHeight:n
//       pad:n or pad:top,left,bottom,right  padTop:n padLeft:n padBottom:n padRight:n
//       space:n or space:t,l,b,r  spaceTop:n spaceLeft:n spaceBottom:n spaceRight:n
//       colspan:n  align:left|right|top|bottom|center (combined with commas, e.g. align:top,left) or a number
//   - "---" ends a row; cell properties after it become the defaults for the cells of the next row.
//   - "*" followed by cell properties sets the defaults for every following cell of the table.
//   - "|" cell properties "|" sets the defaults of the next column (the first such group is column 0, and so on).
package com.badlogic.gdx.scenes.scene2d.ui.tablelayout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableLayout {
	public Skin skin;
	Table table;
	final List<Cell> cells = new ArrayList<Cell>();
	final List<Cell> columnDefaults = new ArrayList<Cell>();
	final List<TableLayout> nested = new ArrayList<TableLayout>();
	final Map<String, Actor> nameToWidget = new HashMap<String, Actor>();
	Cell cellDefaults = new Cell(), rowDefaults;
	int column, row;
	float padTop, padLeft, padBottom, padRight;
	int align = Cell.CENTER;
	String width, height;
	boolean needsLayout = true;
	private float lastWidth = -1, lastHeight = -1;
	private float[] columnWidth = new float[0], rowHeight = new float[0];

	public TableLayout() {
	}

	public TableLayout(Skin skin) {
		this.skin = skin;
	}

	public void invalidate() {
		needsLayout = true;
	}

	// ---------------------------------------------------------------- cells

	public Cell add(Actor widget) {
		Cell cell = new Cell(this);
		cell.merge(cellDefaults);
		if (column < columnDefaults.size()) cell.merge(columnDefaults.get(column));
		cell.merge(rowDefaults);
		cell.column = column;
		cell.row = row;
		column += cell.getColspan();
		cells.add(cell);
		if (widget != null) {
			cell.setWidgetOnly(widget);
			// A named widget added from code is found by its name, like a named cell of a layout file.
			cell.name = widget.name;
			if (table != null) table.addActor(widget);
		}
		invalidate();
		return cell;
	}

	/** Ends the current row; the returned cell holds the defaults for the next row. */
	public Cell row() {
		if (!cells.isEmpty() && column > 0) {
			cells.get(cells.size() - 1).endRow = true;
			row++;
			column = 0;
		}
		rowDefaults = new Cell(this);
		invalidate();
		return rowDefaults;
	}

	public Cell defaults() {
		return cellDefaults;
	}

	public Cell columnDefaults(int column) {
		while (columnDefaults.size() <= column)
			columnDefaults.add(new Cell(this));
		return columnDefaults.get(column);
	}

	public void replaceWidget(Cell cell, Actor widget) {
		Actor old = cell.getWidget();
		if (old == widget) return;
		if (old != null && table != null && old.parent == table) table.removeActorOnly(old);
		cell.setWidgetOnly(widget);
		if (widget != null && table != null) table.addActor(widget);
		if (cell.name != null) {
			if (widget != null) nameToWidget.put(cell.name, widget);
			else nameToWidget.remove(cell.name);
		}
		invalidate();
	}

	public void clear() {
		cells.clear();
		columnDefaults.clear();
		nested.clear();
		nameToWidget.clear();
		cellDefaults = new Cell();
		rowDefaults = null;
		column = row = 0;
		invalidate();
	}

	/** Makes a widget available to [name] cells of layouts parsed later. */
	public void register(String name, Actor widget) {
		nameToWidget.put(name, widget);
	}

	/** The cell with this name, searching nested tables of the parse too. */
	public Cell getCell(String name) {
		if (name == null) return null;
		for (Cell cell : cells)
			if (name.equals(cell.name)) return cell;
		for (TableLayout layout : nested) {
			Cell cell = layout.getCell(name);
			if (cell != null) return cell;
		}
		return null;
	}

	public Cell getCell(Actor widget) {
		if (widget == null) return null;
		for (Cell cell : cells)
			if (cell.getWidget() == widget) return cell;
		for (TableLayout layout : nested) {
			Cell cell = layout.getCell(widget);
			if (cell != null) return cell;
		}
		return null;
	}

	public Actor getWidget(String name) {
		Cell cell = getCell(name);
		if (cell != null && cell.getWidget() != null) return cell.getWidget();
		Actor widget = nameToWidget.get(name);
		if (widget != null) return widget;
		for (TableLayout layout : nested) {
			widget = layout.getWidget(name);
			if (widget != null) return widget;
		}
		return null;
	}

	public void setWidget(String name, Actor widget) {
		Cell cell = getCell(name);
		if (cell == null) throw new IllegalArgumentException("No cell found with name: " + name);
		cell.setWidget(widget);
	}

	public List<Cell> getCells() {
		return cells;
	}

	/** The cells of this table and of the tables nested in it by the parser. */
	public List<Cell> getAllCells() {
		List<Cell> all = new ArrayList<Cell>(cells);
		for (TableLayout layout : nested)
			all.addAll(layout.getAllCells());
		return all;
	}

	// ---------------------------------------------------------------- layout

	static float value(String value) {
		// In this stub any size that is not a plain number, such as a percentage like 50%, becomes
		// 0, whereas tablelayout resolves percentage sizes against the table.
		if (value == null) return 0;
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private static float prefWidth(Cell cell) {
		Actor w = cell.getWidget();
		float pref = cell.prefWidth != null ? value(cell.prefWidth) : w == null ? 0 : w.getPrefWidth();
		if (cell.minWidth != null) pref = Math.max(pref, value(cell.minWidth));
		if (cell.maxWidth != null && value(cell.maxWidth) > 0) pref = Math.min(pref, value(cell.maxWidth));
		return pref;
	}

	private static float prefHeight(Cell cell) {
		Actor w = cell.getWidget();
		float pref = cell.prefHeight != null ? value(cell.prefHeight) : w == null ? 0 : w.getPrefHeight();
		if (cell.minHeight != null) pref = Math.max(pref, value(cell.minHeight));
		if (cell.maxHeight != null && value(cell.maxHeight) > 0) pref = Math.min(pref, value(cell.maxHeight));
		return pref;
	}

	private int columns() {
		int columns = 0;
		for (Cell cell : cells)
			columns = Math.max(columns, cell.column + cell.getColspan());
		return columns;
	}

	private float spaceLeft(Cell c) {
		return c.column == 0 ? 0 : Cell.f(c.spaceLeft);
	}

	private float spaceRight(Cell c, int columns) {
		return c.column + c.getColspan() >= columns ? 0 : Cell.f(c.spaceRight);
	}

	private float spaceTop(Cell c) {
		return c.row == 0 ? 0 : Cell.f(c.spaceTop);
	}

	private float spaceBottom(Cell c) {
		return c.row >= row ? 0 : Cell.f(c.spaceBottom);
	}

	private void computeSize() {
		int columns = columns(), rows = row + 1;
		columnWidth = new float[columns];
		rowHeight = new float[rows];
		for (int pass = 0; pass < 2; pass++) {
			for (Cell c : cells) {
				if (c.getIgnore() || (pass == 0) != (c.getColspan() == 1)) continue;
				float w = prefWidth(c) + Cell.f(c.padLeft) + Cell.f(c.padRight) + spaceLeft(c) + spaceRight(c, columns);
				float h = prefHeight(c) + Cell.f(c.padTop) + Cell.f(c.padBottom) + spaceTop(c) + spaceBottom(c);
				if (c.row < rows) rowHeight[c.row] = Math.max(rowHeight[c.row], h);
				int span = Math.min(c.getColspan(), columns - c.column);
				float current = 0;
				for (int i = 0; i < span; i++)
					current += columnWidth[c.column + i];
				if (w > current)
					for (int i = 0; i < span; i++)
						columnWidth[c.column + i] += (w - current) / span;
			}
		}
	}

	private static float sum(float[] values, int from, int to) {
		float total = 0;
		for (int i = Math.max(from, 0); i < Math.min(to, values.length); i++)
			total += values[i];
		return total;
	}

	public float getPrefWidth() {
		computeSize();
		float w = sum(columnWidth, 0, columnWidth.length) + padLeft + padRight;
		if (width != null) w = value(width);
		NinePatch background = table == null ? null : table.getBackground();
		return background != null ? Math.max(w, background.getTotalWidth()) : w;
	}

	public float getPrefHeight() {
		computeSize();
		float h = sum(rowHeight, 0, rowHeight.length) + padTop + padBottom;
		if (height != null) h = value(height);
		NinePatch background = table == null ? null : table.getBackground();
		return background != null ? Math.max(h, background.getTotalHeight()) : h;
	}

	/** Lays the cells out when the table size or the cells changed. */
	public void validate() {
		if (table == null) return;
		if (!needsLayout && lastWidth == table.width && lastHeight == table.height) return;
		needsLayout = false;
		lastWidth = table.width;
		lastHeight = table.height;
		layout(table.width, table.height);
	}

	private void layout(float width, float height) {
		computeSize();
		int columns = columnWidth.length, rows = rowHeight.length;
		float[] colW = columnWidth.clone(), rowH = rowHeight.clone();
		boolean[] expandCol = new boolean[columns], expandRow = new boolean[rows];
		for (Cell c : cells) {
			if (c.getIgnore()) continue;
			if (c.expandX != null && c.expandX > 0 && c.getColspan() == 1) expandCol[c.column] = true;
			if (c.expandY != null && c.expandY > 0 && c.row < rows) expandRow[c.row] = true;
		}
		float extraW = width - padLeft - padRight - sum(colW, 0, columns);
		float extraH = height - padTop - padBottom - sum(rowH, 0, rows);
		// Each expanding column or row gets an equal share of the extra space whatever its expand
		// value, so expand:2 acts like expand:1 in this stub, whereas tablelayout divides the
		// space in proportion to the expand values.
		extraW = distribute(colW, expandCol, extraW);
		extraH = distribute(rowH, expandRow, extraH);
		float startX = padLeft + ((align & Cell.LEFT) != 0 ? 0 : (align & Cell.RIGHT) != 0 ? extraW : extraW / 2);
		float top = height - padTop - ((align & Cell.TOP) != 0 ? 0 : (align & Cell.BOTTOM) != 0 ? extraH : extraH / 2);
		for (Cell c : cells) {
			if (c.getIgnore()) continue;
			int span = Math.min(c.getColspan(), columns - c.column);
			float cellX = startX + sum(colW, 0, c.column) + spaceLeft(c) + Cell.f(c.padLeft);
			float cellW = sum(colW, c.column, c.column + span) - spaceLeft(c) - spaceRight(c, columns) - Cell.f(c.padLeft) - Cell.f(c.padRight);
			float cellTop = top - sum(rowH, 0, c.row) - spaceTop(c) - Cell.f(c.padTop);
			float cellH = (c.row < rows ? rowH[c.row] : 0) - spaceTop(c) - spaceBottom(c) - Cell.f(c.padTop) - Cell.f(c.padBottom);
			float w = c.fillX != null && c.fillX > 0 ? cellW * c.fillX : Math.min(prefWidth(c), cellW);
			float h = c.fillY != null && c.fillY > 0 ? cellH * c.fillY : Math.min(prefHeight(c), cellH);
			if (c.maxWidth != null && value(c.maxWidth) > 0) w = Math.min(w, value(c.maxWidth));
			if (c.maxHeight != null && value(c.maxHeight) > 0) h = Math.min(h, value(c.maxHeight));
			int a = c.align == null ? Cell.CENTER : c.align;
			c.widgetX = cellX + ((a & Cell.LEFT) != 0 ? 0 : (a & Cell.RIGHT) != 0 ? cellW - w : (cellW - w) / 2);
			c.widgetY = cellTop - h - ((a & Cell.TOP) != 0 ? 0 : (a & Cell.BOTTOM) != 0 ? cellH - h : (cellH - h) / 2);
			c.widgetWidth = w;
			c.widgetHeight = h;
			Actor widget = c.getWidget();
			if (widget != null) {
				widget.x = c.widgetX;
				widget.y = c.widgetY;
				widget.width = w;
				widget.height = h;
				widget.invalidate();
			}
		}
	}

	private static float distribute(float[] sizes, boolean[] expand, float extra) {
		int count = 0;
		for (boolean e : expand)
			if (e) count++;
		// When the table is smaller than its preferred size, extra is negative and this stub
		// shrinks nothing, so cells keep their preferred sizes and overflow the table, whereas
		// tablelayout shrinks columns and rows toward their minimum sizes.
		if (count == 0 || extra <= 0) return Math.max(extra, 0);
		for (int i = 0; i < sizes.length; i++)
			if (expand[i]) sizes[i] += extra / count;
		return 0;
	}

	// ---------------------------------------------------------------- properties

	/** Alignment words (center, top, bottom, left, right; combined with commas or spaces) or a number. */
	public static int parseAlign(String value) {
		int align = 0;
		for (String word : value.trim().toLowerCase().split("[,\\s]+")) {
			if (word.equals("center")) align |= Cell.CENTER;
			else if (word.equals("top")) align |= Cell.TOP;
			else if (word.equals("bottom")) align |= Cell.BOTTOM;
			else if (word.equals("left")) align |= Cell.LEFT;
			else if (word.equals("right")) align |= Cell.RIGHT;
			else if (!word.isEmpty()) align |= Integer.parseInt(word);
		}
		return align == 0 ? Cell.CENTER : align;
	}

	private static int toInt(String value) {
		return Math.round(value(value));
	}

	/** Applies a cell property; false when the key is not one. */
	static boolean setCellProperty(Cell c, String key, String value) {
		String[] parts = value == null ? new String[0] : value.split(",");
		switch (key) {
		case "expand": c.expandX = c.expandY = value == null ? 1 : toInt(value); return true;
		case "expandX": c.expandX = value == null ? 1 : toInt(value); return true;
		case "expandY": c.expandY = value == null ? 1 : toInt(value); return true;
		case "fill": c.fillX = c.fillY = value == null ? 1f : value(value); return true;
		case "fillX": c.fillX = value == null ? 1f : value(value); return true;
		case "fillY": c.fillY = value == null ? 1f : value(value); return true;
		case "uniform": case "uniformX": case "uniformY": return true;
		case "ignore": c.ignore = value == null || Boolean.parseBoolean(value); return true;
		case "center": case "top": case "bottom": case "left": case "right":
			c.align = parseAlign(key); return true;
		case "align": c.align = parseAlign(value.replace(',', ' ')); return true;
		case "colspan": c.colspan = toInt(value); return true;
		case "width": c.minWidth = c.prefWidth = c.maxWidth = parts[0].trim(); return true;
		case "height": c.minHeight = c.prefHeight = c.maxHeight = parts[0].trim(); return true;
		case "size":
			c.minWidth = c.prefWidth = c.maxWidth = parts[0].trim();
			c.minHeight = c.prefHeight = c.maxHeight = parts[parts.length - 1].trim();
			return true;
		case "minWidth": c.minWidth = value.trim(); return true;
		case "minHeight": c.minHeight = value.trim(); return true;
		case "prefWidth": c.prefWidth = value.trim(); return true;
		case "prefHeight": c.prefHeight = value.trim(); return true;
		case "maxWidth": c.maxWidth = value.trim(); return true;
		case "maxHeight": c.maxHeight = value.trim(); return true;
		case "pad":
			c.padTop = value(parts[0]);
			c.padLeft = value(parts[parts.length > 1 ? 1 : 0]);
			c.padBottom = value(parts[parts.length > 2 ? 2 : 0]);
			c.padRight = value(parts[parts.length > 3 ? 3 : parts.length > 1 ? 1 : 0]);
			return true;
		case "padTop": c.padTop = value(value); return true;
		case "padLeft": c.padLeft = value(value); return true;
		case "padBottom": c.padBottom = value(value); return true;
		case "padRight": c.padRight = value(value); return true;
		case "space":
			c.spaceTop = value(parts[0]);
			c.spaceLeft = value(parts[parts.length > 1 ? 1 : 0]);
			c.spaceBottom = value(parts[parts.length > 2 ? 2 : 0]);
			c.spaceRight = value(parts[parts.length > 3 ? 3 : parts.length > 1 ? 1 : 0]);
			return true;
		case "spaceTop": c.spaceTop = value(value); return true;
		case "spaceLeft": c.spaceLeft = value(value); return true;
		case "spaceBottom": c.spaceBottom = value(value); return true;
		case "spaceRight": c.spaceRight = value(value); return true;
		default: return false;
		}
	}

	void setTableProperty(String key, String value) {
		String[] parts = value == null ? new String[0] : value.split(",");
		switch (key) {
		case "pad":
			padTop = value(parts[0]);
			padLeft = value(parts[parts.length > 1 ? 1 : 0]);
			padBottom = value(parts[parts.length > 2 ? 2 : 0]);
			padRight = value(parts[parts.length > 3 ? 3 : parts.length > 1 ? 1 : 0]);
			break;
		case "padTop": padTop = value(value); break;
		case "padLeft": padLeft = value(value); break;
		case "padBottom": padBottom = value(value); break;
		case "padRight": padRight = value(value); break;
		case "align": align = parseAlign(value.replace(',', ' ')); break;
		case "center": case "top": case "bottom": case "left": case "right": align = parseAlign(key); break;
		case "width": width = value; break;
		case "height": height = value; break;
		case "size": width = parts[0]; height = parts[parts.length - 1]; break;
		case "background": if (table != null) table.setBackground(skin.getPatch(value)); break;
		case "debug": break;
		default: throw new GdxRuntimeException("Unknown table property: " + key);
		}
		invalidate();
	}

	// ---------------------------------------------------------------- parser

	public void parse(String text) {
		new Parser(text).parseTable(this, null);
		invalidate();
	}

	private class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		void skip() {
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isWhitespace(c)) i++;
				else if (s.startsWith("//", i)) {
					while (i < s.length() && s.charAt(i) != '\n') i++;
				} else break;
			}
		}

		boolean at(String token) {
			skip();
			return s.startsWith(token, i);
		}

		GdxRuntimeException error(String message) {
			int line = 1;
			for (int k = 0; k < i && k < s.length(); k++)
				if (s.charAt(k) == '\n') line++;
			return new GdxRuntimeException("Layout error, line " + line + ": " + message);
		}

		String quoted() {
			char q = s.charAt(i++);
			int end = s.indexOf(q, i);
			if (end < 0) throw error("unterminated string");
			String text = s.substring(i, end);
			i = end + 1;
			return text;
		}

		boolean wordChar(char c) {
			return Character.isLetterOrDigit(c) || "_.,%#-$+".indexOf(c) >= 0;
		}

		String word() {
			int start = i;
			while (i < s.length() && wordChar(s.charAt(i)))
				i++;
			if (start == i) throw error("unexpected '" + s.charAt(i) + "'");
			return s.substring(start, i);
		}

		/** A word, optionally followed by ":value"; returns {key, value or null}. */
		String[] property() {
			String key = word();
			String value = null;
			if (i < s.length() && s.charAt(i) == ':') {
				i++;
				char c = i < s.length() ? s.charAt(i) : ' ';
				value = c == '\'' || c == '"' ? quoted() : word();
			}
			return new String[] {key, value};
		}

		boolean atProperty() {
			skip();
			if (i >= s.length()) return false;
			char c = s.charAt(i);
			return wordChar(c) && !s.startsWith("---", i);
		}

		void cellProperties(Cell cell) {
			while (atProperty()) {
				String[] p = property();
				if (!setCellProperty(cell, p[0], p[1])) throw error("unknown cell property: " + p[0]);
			}
		}

		Map<String, String> widgetProperties() {
			Map<String, String> props = new LinkedHashMap<String, String>();
			if (!at("(")) return props;
			i++;
			while (!at(")")) {
				if (i >= s.length()) throw error("missing ')'");
				char c = s.charAt(i);
				if (c == '\'' || c == '"') props.put("text", quoted());
				else {
					String[] p = property();
					props.put(p[0], p[1] == null ? "true" : p[1]);
				}
			}
			i++;
			return props;
		}

		void parseTable(TableLayout layout, String end) {
			boolean cellsStarted = false;
			while (true) {
				skip();
				if (i >= s.length()) {
					if (end != null) throw error("missing '" + end + "'");
					return;
				}
				if (end != null && s.startsWith(end, i)) {
					i += end.length();
					return;
				}
				if (!cellsStarted && atProperty()) {
					String[] p = property();
					layout.setTableProperty(p[0], p[1]);
					continue;
				}
				cellsStarted = true;
				if (s.startsWith("---", i)) {
					while (i < s.length() && s.charAt(i) == '-') i++;
					cellProperties(layout.row());
				} else if (s.charAt(i) == '*') {
					i++;
					cellProperties(layout.cellDefaults);
				} else if (s.charAt(i) == '|') {
					i++;
					cellProperties(layout.columnDefaults(layout.columnDefaults.size()));
					if (!at("|")) throw error("missing '|'");
					i++;
				} else {
					String[] name = new String[1];
					Actor widget = widget(layout, name);
					Cell cell = layout.add(widget);
					cell.name = name[0];
					cellProperties(cell);
				}
			}
		}

		/** Reads one widget (with its properties); name[0] receives the cell name. */
		Actor widget(TableLayout layout, String[] name) {
			skip();
			char c = s.charAt(i);
			String className = null;
			if (c == '\'' || c == '"') {
				String text = quoted();
				Map<String, String> props = widgetProperties();
				props.put("text", text);
				return create(layout, null, "Label", props);
			}
			if (c == '[') {
				int close = s.indexOf(']', i);
				if (close < 0) throw error("missing ']'");
				String inside = s.substring(i + 1, close).trim();
				i = close + 1;
				int colon = inside.indexOf(':');
				name[0] = colon < 0 ? inside : inside.substring(0, colon).trim();
				if (colon >= 0) className = inside.substring(colon + 1).trim();
				if (name[0].isEmpty()) name[0] = null;
			} else if (c != '{' && c != '<') throw error("unexpected '" + c + "'");
			Map<String, String> props = widgetProperties();
			Actor widget;
			if (at("{")) {
				i++;
				widget = className != null ? create(layout, name[0], className, props) : layout.nameToWidget.get(name[0]);
				if (widget == null) widget = create(layout, name[0], "Table", props);
				if (!(widget instanceof Table)) throw error("not a table: " + name[0]);
				TableLayout inner = ((Table) widget).getTableLayout();
				if (inner.skin == null) inner.skin = layout.skin;
				layout.nested.add(inner);
				parseTable(inner, "}");
			} else if (at("<")) {
				i++;
				widget = className != null ? create(layout, name[0], className, props) : create(layout, name[0], "Stack", props);
				while (!at(">")) {
					if (i >= s.length()) throw error("missing '>'");
					String[] childName = new String[1];
					Actor child = widget(layout, childName);
					if (child != null) {
						((com.badlogic.gdx.scenes.scene2d.Group) widget).addActor(child);
						if (childName[0] != null) layout.nameToWidget.put(childName[0], child);
					}
				}
				i++;
			} else if (className != null) {
				widget = create(layout, name[0], className, props);
			} else {
				widget = name[0] == null ? null : layout.nameToWidget.get(name[0]);
				if (widget != null) applyProperties(layout.skin, widget, props);
			}
			if (name[0] != null && widget != null) layout.nameToWidget.put(name[0], widget);
			return widget;
		}
	}

	// ---------------------------------------------------------------- widgets

	/** Creates a widget of the named class, styled from the skin, and applies the remaining properties. */
	Actor create(TableLayout layout, String name, String className, Map<String, String> props) {
		Skin skin = layout.skin;
		Class<?> type = LibgdxToolkit.classForName(className);
		Actor widget;
		try {
			if (type == Button.class) {
				widget = new Button(skin.getStyle(remove(props, "style", "default"), Button.ButtonStyle.class), name);
			} else if (type == Label.class) {
				widget = new Label(remove(props, "text", ""), skin.getStyle(remove(props, "style", "default"), Label.LabelStyle.class), name);
			} else if (type == Image.class) {
				String image = remove(props, "image", null);
				Scaling scaling = (Scaling) convert(skin, Scaling.class, remove(props, "scaling", "stretch"));
				int align = parseAlign(remove(props, "align", "center"));
				if (image != null && !skin.hasResource(image, NinePatch.class))
					widget = new Image(skin.getRegion(image), scaling, align, name);
				else
					widget = new Image(image == null ? null : skin.getPatch(image), scaling, align, name);
			} else if (type == Slider.class) {
				float min = value(remove(props, "min", "0")), max = value(remove(props, "max", "100")), step = value(remove(props, "step", "1"));
				String style = remove(props, "style", "default");
				widget = new Slider(min, max, step, skin.hasResource(style, Slider.SliderStyle.class) ? skin.getStyle(style, Slider.SliderStyle.class) : null, name);
			} else if (type == Table.class) {
				widget = new Table(skin, null, name);
			} else if (type == Stack.class) {
				widget = new Stack(name);
			} else if (type == FlickScrollPane.class) {
				widget = new FlickScrollPane(null, name);
			} else {
				try {
					widget = (Actor) type.getConstructor().newInstance();
				} catch (NoSuchMethodException ex) {
					widget = (Actor) type.getConstructor(String.class).newInstance(name);
				}
				if (widget instanceof Table && ((Table) widget).getTableLayout().skin == null) ((Table) widget).setSkin(skin);
			}
		} catch (GdxRuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GdxRuntimeException("Cannot create widget " + className + " for [" + name + "]", ex);
		}
		if (widget.name == null && name != null) setName(widget, name);
		applyProperties(skin, widget, props);
		return widget;
	}

	/** Gives a widget made by its no-argument constructor the cell's name. */
	private static void setName(Actor widget, String name) {
		try {
			Field field = Actor.class.getField("name");
			field.setAccessible(true);
			field.set(widget, name);
		} catch (Exception ex) {
			// the widget stays unnamed; the cell still finds it by name
		}
	}

	private static String remove(Map<String, String> props, String key, String fallback) {
		String value = props.remove(key);
		return value != null ? value : fallback;
	}

	/** Sets each property through a public setter setKey(value) or a public field key. */
	static void applyProperties(Skin skin, Object widget, Map<String, String> props) {
		for (Map.Entry<String, String> e : props.entrySet()) {
			String key = e.getKey(), value = e.getValue();
			String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			boolean done = false;
			for (Method method : widget.getClass().getMethods()) {
				if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) continue;
				Object arg = convert(skin, method.getParameterTypes()[0], value);
				if (arg == null && value != null) continue;
				try {
					method.invoke(widget, arg);
					done = true;
					break;
				} catch (Exception ex) {
					throw new GdxRuntimeException("Cannot set " + key + " on " + widget.getClass().getName(), ex);
				}
			}
			if (done) continue;
			try {
				Field field = widget.getClass().getField(key);
				if (Modifier.isFinal(field.getModifiers())) throw new NoSuchFieldException(key);
				field.set(widget, convert(skin, field.getType(), value));
			} catch (Exception ex) {
				throw new GdxRuntimeException("Unknown property " + key + " for " + widget.getClass().getName(), ex);
			}
		}
	}

	/** Converts a property value to the given type; null when it cannot. */
	static Object convert(Skin skin, Class<?> type, String value) {
		try {
			if (type == String.class || type == CharSequence.class || type == Object.class) return value;
			if (type == int.class || type == Integer.class) {
				try {
					return Integer.valueOf(Math.round(Float.parseFloat(value)));
				} catch (NumberFormatException ex) {
					return parseAlign(value.replace(',', ' '));
				}
			}
			if (type == float.class || type == Float.class) return Float.valueOf(value);
			if (type == long.class || type == Long.class) return Long.valueOf(value);
			if (type == double.class || type == Double.class) return Double.valueOf(value);
			if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
			if (skin != null && skin.hasResource(value, type)) return skin.getResource(value, type);
			if (type.isEnum()) {
				for (Object constant : type.getEnumConstants())
					if (((Enum<?>) constant).name().equalsIgnoreCase(value)) return constant;
			}
			for (Field field : type.getFields())
				if (Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(value) && type.isAssignableFrom(field.getType()))
					return field.get(null);
			if (type == NinePatch.class || type == TextureRegion.class || type == BitmapFont.class || type == Color.class)
				return skin == null ? null : skin.getResource(value, type);
		} catch (Exception ex) {
			return null;
		}
		return null;
	}
}
