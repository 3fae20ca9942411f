/*
 * An empty class whose only role is to carry the data binding BindingBuildInfo annotation.
 */
package com.pelsavio.directpass;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
