package se.ixdazo.sportbladet.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Hands an ActionBarSherlock menu item to code that takes the platform's MenuItem.
 */
public final class ActionbarSherlockHelper {

    private ActionbarSherlockHelper() {
    }

    /**
     * Each call goes to the ActionBarSherlock item's method of the same name and parameters.
     */
    public static android.view.MenuItem getMenuItem(final com.actionbarsherlock.view.MenuItem item) {
        return (android.view.MenuItem) Proxy.newProxyInstance(ActionbarSherlockHelper.class.getClassLoader(),
                new Class<?>[] { android.view.MenuItem.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return com.actionbarsherlock.view.MenuItem.class
                                .getMethod(method.getName(), method.getParameterTypes()).invoke(item, args);
                    }
                });
    }
}
