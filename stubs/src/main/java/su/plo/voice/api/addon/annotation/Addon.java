// Stand-in for the Plasmo Voice API's addon description.
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import su.plo.voice.api.addon.AddonLoaderScope;

@Retention(RetentionPolicy.RUNTIME)
public @interface Addon {
    String id();

    AddonLoaderScope scope() default AddonLoaderScope.ANY;

    String name() default "";

    String version();

    String[] authors() default {};
}
