/*
 * Callback contract telling a listener when a fragment class attaches or detaches.
 */
package com.alsavio.fitnessfamily.interfaces;

public interface IFragmentCallbacks {

    void onFragmentAttached(Class<?> iClass);

    void onFragmentDetach(Class<?> iClass);
}
