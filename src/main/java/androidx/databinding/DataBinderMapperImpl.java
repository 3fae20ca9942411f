/*
 * Registers the app's generated binding mapper with the merged mapper when it is constructed.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates. It joins the app's mapper, which brings the base
 * adapters' mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelsavio.directpass.DataBinderMapperImpl());
  }
}
