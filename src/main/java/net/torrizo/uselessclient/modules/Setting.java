/*
 * Base for a keyed setting that holds a current value and a default, plus a visibility predicate.
 * Subclasses decide how the value is written to and read from JSON.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

public abstract class Setting<T> {

    public final String key;
    /** display label; may be replaced after construction. */
    public String label;
    /** label as given at construction. */
    public final String initialLabel;

    protected T value;
    protected final T defaultValue;

    /**
     * Always visible until visibleWhen replaces the predicate, which isVisible evaluates on every
     * call.
     */
    private BooleanSupplier visibility = () -> true;

    protected Setting(String key, String label, T defaultValue) {
        this.key = key;
        this.label = label;
        this.initialLabel = label;
        this.value = defaultValue;
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void resetToDefault() {
        this.value = this.defaultValue;
    }

    /** declares when this setting gets shown. */
    @SuppressWarnings("unchecked")
    public <S extends Setting<T>> S visibleWhen(BooleanSupplier visibility) {
        this.visibility = visibility;
        // Returns this, cast to the caller's subtype so calls can be chained after construction;
        // the cast is unchecked, so a wrong target type fails at the caller's assignment.
        return (S) this;
    }

    public boolean isVisible() {
        return this.visibility.getAsBoolean();
    }

    public abstract JsonElement toJson();

    public abstract void fromJson(JsonElement json);
}
