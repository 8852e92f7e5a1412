/*
 * A marker kept at runtime for methods; NGRunnable reads its method() string by reflection and
 * uses it as the task name.
 */
package cn.dallevan.base.thread.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NGRunnableAnnotation
{
    String method() default "";
}
