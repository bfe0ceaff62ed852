/*
 * Turns a recent-searches reply into a Results.RecentSearchesResult, filling the common reply
 * fields by hand and building each list entry with the class its search type selects. The codec
 * reads the whole reply into a tree first. The fields can then be read in any order, and the codec
 * binds each entry's result object into a DrugPharmacyResult or a DrugResult.
 */
package com.ralvebex.android.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralvebex.android.interfaces.SearchableResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builds a RecentSearchesResult by hand, since its list holds the SearchableResult interface. The
 * array (ApiPaths.P_RECENT_SEARCHES) holds {search_type, result}: a search type of
 * SEARCH_RESULT_PHARMACY makes the result a DrugPharmacyResult, SEARCH_RESULT_MEDICATION a
 * DrugResult.
 */
public class RecentSearchesResultDeserializer extends JsonDeserializer<Results.RecentSearchesResult>
{
    @Override
    @SuppressWarnings("unchecked")
    public Results.RecentSearchesResult deserialize(JsonParser parser, DeserializationContext context)
            throws IOException
    {
        ObjectCodec codec = parser.getCodec();
        JsonNode node = codec.readTree(parser);
        Results.RecentSearchesResult result = new Results.RecentSearchesResult();
        // A missing or JSON-null status, id or feedback stays null; it does not become the text
        // "null".
        result.status = node.hasNonNull("status") ? node.get("status").asText() : null;
        result.id = node.hasNonNull("id") ? node.get("id").asText() : null;
        result.feedback = node.hasNonNull("feedback") ? node.get("feedback").asText() : null;
        // path gives a missing node when wait is absent, and asDouble of that is 0.0, so an absent
        // wait reads as zero seconds.
        result.wait = node.path("wait").asDouble();
        if (node.hasNonNull("errors")) {
            result.errors = codec.treeToValue(node.get("errors"), Map.class);
        }
        JsonNode searches = node.get(ApiPaths.P_RECENT_SEARCHES);
        // When the array is absent or is not an array, recentSearches is not assigned here.
        if (searches != null && searches.isArray()) {
            // The search type constants are instance fields
            Results constants = new Results();
            result.recentSearches = new ArrayList<>();
            for (JsonNode item : searches) {
                // A missing search type reads as 0 through path and asInt. Any value other than
                // SEARCH_RESULT_PHARMACY, that 0 included, selects DrugResult.
                Class<? extends SearchableResult> type =
                        item.path(ApiPaths.P_SEARCH_TYPE).asInt() == constants.SEARCH_RESULT_PHARMACY
                                ? Results.DrugPharmacyResult.class : Results.DrugResult.class;
                // Entries are added in array order, so the list keeps the order the server sent.
                result.recentSearches.add(codec.treeToValue(item.get(ApiPaths.P_RESULT), type));
            }
        }
        return result;
    }
}
