package io.rong.imkit.demo.message;

/**
 * STAND-IN (see io.rong.imkit.RongIM): the kit's group invitation message type.
 */
public class GroupInvitationNotification {
}
