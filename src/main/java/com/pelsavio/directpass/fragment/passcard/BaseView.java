/*
 * Contract for views that receive a presenter of type T through setPresenter.
 */
package com.pelsavio.directpass.fragment.passcard;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
