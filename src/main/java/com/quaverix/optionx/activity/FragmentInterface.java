package com.quaverix.optionx.activity;

/**
 * Callback that SessionListFragmentWithTab hands to the session list adapters; it has no methods.
 */
public interface FragmentInterface {
}
