// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Mod { String modid(); String name() default ""; String version() default "";
 @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) public @interface Instance { String value() default ""; }
 @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) public @interface EventHandler {}
}
