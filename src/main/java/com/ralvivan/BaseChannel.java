/*
 * Empty base type that LocalClient extends; it declares no fields or methods.
 */
package com.ralvivan;

class BaseChannel {

}
