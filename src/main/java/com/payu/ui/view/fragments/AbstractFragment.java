/*
 * Empty abstract base class with no members or behaviour.
 */
package com.payu.ui.view.fragments;

public abstract class AbstractFragment {
}
