package tree;

import android.arch.lifecycle.CompositeGeneratedAdaptersObserver;
import android.arch.lifecycle.FullLifecycleObserver;
import android.arch.lifecycle.FullLifecycleObserverAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.ReflectiveGenericLifecycleObserver;
import android.arch.lifecycle.SingleGeneratedAdapterObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides how an object receives lifecycle events and caches that per class: callbackTypes holds 1
 * (reflective) or 2 (generated adapters), and adapterConstructors holds the adapter constructors
 * for type 2.
 */
public class Lifecycling {

	public static Map<Class, Integer> callbackTypes = new HashMap<>();
	public static Map<Class, List<Constructor<? extends GeneratedAdapter>>> adapterConstructors = new HashMap<>();

	public static GenericLifecycleObserver createObserver(Object object) {
		// Full observers are checked first, so an object implementing both interfaces goes through
		// FullLifecycleObserverAdapter.
		if (object instanceof FullLifecycleObserver) {
			return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
		}

		if (object instanceof GenericLifecycleObserver) {
			return (GenericLifecycleObserver) object;
		}

		final Class<?> objectType = object.getClass();

		// 2 means generated adapters were found for the class
		if (getObserverType(objectType) == 2) {
			final List<Constructor<? extends GeneratedAdapter>> constructors = adapterConstructors.get(objectType);
			// A single adapter skips the composite wrapper.
			if (constructors.size() == 1) {
				final GeneratedAdapter generatedAdapter =
						createGeneratedAdapter(constructors.get(0), object);
				return new SingleGeneratedAdapterObserver(generatedAdapter);
			}
			final GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
			for (int i = 0; i < constructors.size(); i++) {
				adapters[i] = createGeneratedAdapter(constructors.get(i), object);
			}
			return new CompositeGeneratedAdaptersObserver(adapters);
		}
		return new ReflectiveGenericLifecycleObserver(object);
	}

	/**
	 * Reflection failures are rethrown unchecked, so a broken adapter fails at registration time.
	 */
	public static GeneratedAdapter createGeneratedAdapter (Constructor<? extends GeneratedAdapter> constructor, Object object) {
		try {
			return constructor.newInstance(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Results are memoized. The recursive calls for the superclass and interfaces fill their own
	 * entries first, so their adapterConstructors lists exist whenever they return 2.
	 */
	public static int getObserverType(Class<?> klass) {
		if (callbackTypes.containsKey(klass)) {
			return callbackTypes.get(klass);
		}

		// Classes without a canonical name (anonymous or local) never get an adapter and fall back
		// to type 1.
		final String klazzInstanceName = klass.getCanonicalName();
		// 1: reflective callbacks, 2: generated adapters
		int type = 1;

		if (klazzInstanceName != null) {
			Constructor<? extends GeneratedAdapter> constructor = null;
			try {
				final Package aPackage = klass.getPackage();
				final String fullPackage = klass.getCanonicalName();
				final String name = aPackage != null ? aPackage.getName() : "";
				// For example, nested class a.b.Outer.Inner becomes "Outer.Inner", then
				// "Outer_Inner_LifecycleAdapter", then "a.b.Outer_Inner_LifecycleAdapter".
				String adapterName = name.isEmpty() ? fullPackage : fullPackage.substring(name.length() + 1);
				adapterName = adapterName(adapterName);
				if (!name.isEmpty()) {
					adapterName = name + "." + adapterName;
				}
				final Class<?> generatedAdapter = Class.forName(adapterName);
				final Constructor<?> adapterConstructor =
						generatedAdapter.getDeclaredConstructor(klass);
				if (!adapterConstructor.isAccessible()) {
					adapterConstructor.setAccessible(true);
				}
				constructor = (Constructor<? extends GeneratedAdapter>) adapterConstructor;
			} catch (ClassNotFoundException e) {
				constructor = null;
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
			if (constructor != null) {
				adapterConstructors.put(klass, Collections.<Constructor<?
						extends GeneratedAdapter>>singletonList(constructor));
				type = 2;
			} else {
				final ClassInfoCache cache = ClassInfoCache.instance;
				boolean hasLifecycleMethods;
				if (!cache.hasLifecycleMethodsByClass.containsKey(klass)) {
					final Method[] methods = cache.getDeclaredMethods(klass);
					hasLifecycleMethods = false;
					for (Method method : methods) {
						if (method.getAnnotation(OnLifecycleEvent.class) != null) {
							cache.createInfo(klass, methods);
							hasLifecycleMethods = true;
							break;
						}
					}
					if (!hasLifecycleMethods) {
						cache.hasLifecycleMethodsByClass.put(klass, false);
					}
				} else {
					hasLifecycleMethods = cache.hasLifecycleMethodsByClass.get(klass);
				}
				// Annotated methods declared on the class itself force reflective dispatch.
				if (hasLifecycleMethods) {
					type = 1;
				} else {
					final Class<?> superclass = klass.getSuperclass();
					List<Constructor<? extends GeneratedAdapter>> constructors = null;
					if (isLifecycleObserver(superclass)) {
						// A single reflective supertype makes the whole class reflective, because
						// adapters and reflection are not mixed.
						if (getObserverType(superclass) == 1) {
							type = 1;
							callbackTypes.put(klass, type);
							return type;
						}
						// Copied so that addAll below never changes the superclass's cached list.
						constructors = new ArrayList<>(adapterConstructors.get(superclass));
					}

					for (Class<?> intrfc : klass.getInterfaces()) {
						if (!isLifecycleObserver(intrfc)) {
							continue;
						}
						if (getObserverType(intrfc) == 1) {
							type = 1;
							callbackTypes.put(klass, type);
							return type;
						}
						if (constructors == null) {
							constructors = new ArrayList<>();
						}
						constructors.addAll(adapterConstructors.get(intrfc));
					}
					// Without any observer supertype the class falls back to reflective type 1.
					if (constructors != null) {
						type = 2;
						adapterConstructors.put(klass, constructors);
					} else {
						type = 1;
					}
				}
			}
		}

		callbackTypes.put(klass, type);

		return type;
	}

	public static boolean isLifecycleObserver(Class<?> klass) {
		return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
	}

	public static String adapterName(String className) {
		return className.replace(".", "_") + "_LifecycleAdapter";
	}
}
