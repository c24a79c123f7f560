/*
 * Callback contract with a single no-argument, no-result method, onAction, for implementers to
 * supply.
 */
package pk.meltatec.shbcareers.listener;

public interface AutoLoginListener {
    void onAction();
}
