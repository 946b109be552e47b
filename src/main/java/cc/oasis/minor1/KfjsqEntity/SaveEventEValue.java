package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * One event of a SaveEventValue; Serializable because SaveEventValue is written whole. No code
 * reads its members yet, so it declares none.
 */
public class SaveEventEValue implements Serializable {
}
