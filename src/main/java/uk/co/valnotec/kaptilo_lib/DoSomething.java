/*
 * Single-method interface that wraps one action for its holder to invoke.
 */
package uk.co.valnotec.kaptilo_lib;

public interface DoSomething {
    void doSomething();
}
