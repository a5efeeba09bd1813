package com.weldazo.apis;

/**
 * Base class of the REST API managers.
 */
public abstract class BaseApiManager {
}
