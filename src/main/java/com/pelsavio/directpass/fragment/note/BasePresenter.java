/*
 * Gives presenters a single start() entry point with no arguments.
 */
package com.pelsavio.directpass.fragment.note;

public interface BasePresenter {
    void start();
}
