/*
 * Lets code that Spring does not manage look up beans through a static field, which Spring fills
 * when it calls the registered bean's setter.
 */
package com.valrerio.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the application context; register it as a bean.
 */
public class HappySpringContext implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Throws NullPointerException if this is called before Spring has set the context.
        return context.getBean(clazz);
    }
}
