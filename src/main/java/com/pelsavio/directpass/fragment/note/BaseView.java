/*
 * Lets a view receive its presenter, whose type is fixed by T.
 */
package com.pelsavio.directpass.fragment.note;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
