package app.car.util;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin function returning a Boolean to a {@link Predicate}.
 */
public final class FunctionPredicate<T> implements Predicate<T> {
    public final Function1<? super T, Boolean> function;

    @Override
    public final boolean test(T p) {
        // A null result from the function fails on unboxing with a NullPointerException, not as
        // false.
        return ChargerUtils.testPredicate(FunctionPredicate.this.function, p);
    }

    public FunctionPredicate(Function1<? super T, Boolean> function) {
        this.function = function;
    }
}
