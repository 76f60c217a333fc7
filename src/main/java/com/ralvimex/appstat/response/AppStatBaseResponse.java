/*
 * Empty common supertype, so every response class can be handled through one type.
 */
package com.ralvimex.appstat.response;

public abstract class AppStatBaseResponse {
}
