package com.evroro.ams.entities.filter;

/**
 * Placeholder type that Utils' Gson parser registers DeserializerFilters for; nothing parses one yet.
 */
public class Filters {
}
