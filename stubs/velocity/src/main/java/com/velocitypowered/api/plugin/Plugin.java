// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the class the proxy creates; its id names the plug-in's data folder.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    String id();
    String name() default "";
    String version() default "";
    String description() default "";
    String[] authors() default {};
}
