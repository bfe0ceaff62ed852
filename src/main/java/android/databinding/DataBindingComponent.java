package android.databinding;

/**
 * Stands in for the interface the data-binding compiler generates. It would offer the instance
 * binding adapters; the app's only adapter, FontBindingAdapter.setFont, is static, so it is
 * empty.
 */
public interface DataBindingComponent {
}
