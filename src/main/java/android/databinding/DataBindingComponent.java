package android.databinding;

/** The component that data-bound layouts take their binding adapters from (data binding's compiler makes this interface). */
public interface DataBindingComponent {
}
