/*
 * Pairs a value with its display text; toString returns the label, so plain list adapters also
 * show it.
 */
package ui.history;

/**
 * 名前付きのアイテムの実体
 */
public class LabeledValue<T> {
    private T value;
    private String label;

    public LabeledValue(T value) {
        this.value = value;
        // value must not be null, because its toString supplies the label.
        this.label = value.toString();
    }

    public LabeledValue(T value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
