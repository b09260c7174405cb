/*
 * Runtime-retained annotation carrying one plugin name string, readable through reflection.
 */
package citrix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CtxPluginAnnotation {
	public String plugin();
}
