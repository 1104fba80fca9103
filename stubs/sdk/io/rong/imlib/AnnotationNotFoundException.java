package io.rong.imlib;

/**
 * STAND-IN (see io.rong.imkit.RongIM): a message type the kit can't register.
 */
public class AnnotationNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
}
