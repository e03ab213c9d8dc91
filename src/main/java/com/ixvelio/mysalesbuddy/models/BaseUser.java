/*
 * Declares an empty model type with no fields, methods or behaviour.
 */
package com.ixvelio.mysalesbuddy.models;

public class BaseUser {
}
