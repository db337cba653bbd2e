/*
 * Class with no members; it holds no state and does nothing.
 */
package com.alsavio.fitnessfamily.Helpers;

public class PermissionChecker {

}
