package androidx.databinding;

/**
 * The list of the app's binding mappers that DataBindingUtil asks: the app module's mapper
 * (via.rider.DataBinderMapperImpl).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new via.rider.DataBinderMapperImpl());
    }
}
