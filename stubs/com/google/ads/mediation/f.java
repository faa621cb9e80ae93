// Stand-in for the legacy AdMob SDK's (obfuscated) mediation server parameters base class, with its
// nested field annotation b (a = parameter name, b = required).
package com.google.ads.mediation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class f {
	public f() {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface b {
		String a();

		boolean b() default true;
	}
}
