/*
 * Declares a generic single-method test, apply, that a caller implements to accept or reject one
 * value of type T.
 */
package com.android.internal.util;

/**
 * The framework interface ACRA 4.9.2 (org.acra.util.IOUtils) filters lines with. Android removed
 * it after API 28, so without this copy ACRA.init (ApplicationUtil.onCreate) throws
 * NoClassDefFoundError there and the app cannot even show CheckActivity's unsupported-version
 * message. Where the framework still has it, the framework's copy is loaded first.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
