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
     * Each call goes to the ActionBarSherlock item's method of the same name and parameters. A
     * platform listener is handed on as ActionBarSherlock's listener of the same name, and a
     * setter's returned item is this proxy. The proxy equals only itself.
     */
    public static android.view.MenuItem getMenuItem(final com.actionbarsherlock.view.MenuItem item) {
        return (android.view.MenuItem) Proxy.newProxyInstance(ActionbarSherlockHelper.class.getClassLoader(),
                new Class<?>[] { android.view.MenuItem.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(item, args);
                        }
                        Class<?>[] types = method.getParameterTypes();
                        for (int i = 0; i < types.length; i++) {
                            if (types[i].getEnclosingClass() == android.view.MenuItem.class) {
                                Class<?> platformType = types[i];
                                types[i] = Class.forName("com.actionbarsherlock.view.MenuItem$" + platformType.getSimpleName());
                                args[i] = args[i] == null ? null : getListener(types[i], platformType, args[i], (android.view.MenuItem) proxy);
                            }
                        }
                        Object result = com.actionbarsherlock.view.MenuItem.class
                                .getMethod(method.getName(), types).invoke(item, args);
                        return result == item ? proxy : result;
                    }
                });
    }

    /**
     * The ActionBarSherlock listener's calls go to the platform listener's method of the same
     * name, with the platform item.
     */
    private static Object getListener(Class<?> type, final Class<?> platformType, final Object listener,
            final android.view.MenuItem platformItem) {
        return Proxy.newProxyInstance(ActionbarSherlockHelper.class.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(listener, args);
                        }
                        return platformType.getMethod(method.getName(), android.view.MenuItem.class).invoke(listener, platformItem);
                    }
                });
    }
}
