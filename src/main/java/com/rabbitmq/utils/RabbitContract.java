/*
 * Runtime-visible class marker whose keyName names a contract; MessageDispatcher maps each name to
 * one class.
 */
package com.rabbitmq.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface RabbitContract {
	public String keyName() default "";
}
