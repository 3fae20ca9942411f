/*
 * Declares a single start hook for presenters to implement.
 */
package com.pelsavio.directpass.fragment.passcard;

public interface BasePresenter {

    void start();

}
