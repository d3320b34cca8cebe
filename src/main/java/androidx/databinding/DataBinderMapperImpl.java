package androidx.databinding;

/**
 * The list of the app's binding mappers that DataBindingUtil asks: the app module's mapper
 * (via.rider.DataBinderMapperImpl), found by name so it is picked up as soon as it is on the class path.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("via.rider.DataBinderMapperImpl");
    }
}
