/*
 * Pairs a report category with the user's problem text; it compares by both fields and prints
 * itself as a JSON object.
 */
package com.ralronia.aegis.core.report

import org.json.JSONObject

internal class CategoryProblem(val category: String, val problem: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryProblem) return false
        if (category != other.category) return false
        if (problem != other.problem) return false
        return true
    }

    override fun hashCode(): Int {
        var result = category.hashCode()
        result = 31 * result + problem.hashCode()
        return result
    }

    override fun toString(): String {
        // `JSONObject.quote` adds surrounding quotes and escapes each value, so any text yields
        // valid JSON.
        return "{\"category\":${JSONObject.quote(category)},\"problem\":${JSONObject.quote(problem)}}"
    }
}
