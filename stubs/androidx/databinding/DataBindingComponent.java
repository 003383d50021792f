// Stands in for androidx.databinding.DataBindingComponent of the data-binding runtime
// (androidx.databinding:databinding-runtime), which no registry here serves. The generated binding
// classes of com.valnotro.playfully.databinding take it as their binding component; the app defines
// no binding adapters that need one, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
