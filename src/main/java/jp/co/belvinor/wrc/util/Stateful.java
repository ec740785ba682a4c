/*
 * Object exposing its current State, a numeric substate and a name.
 */
package jp.co.belvinor.wrc.util;

/** 状態を持つオブジェクトです。 */
public interface Stateful {

	State getState ();

	int getSubstate ();

	String getName ();
}
