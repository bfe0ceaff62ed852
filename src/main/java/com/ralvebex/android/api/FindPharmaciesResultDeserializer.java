package com.ralvebex.android.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralvebex.android.utils.ResultUtils;

import java.io.IOException;

/**
 * Picks the concrete FindPharmaciesResult: an AlertResult for status "alert", a PharmaciesResult
 * for anything else. Both cancel this deserializer, so their fields bind directly.
 */
public class FindPharmaciesResultDeserializer extends JsonDeserializer<Results.FindPharmaciesResult>
{
    @Override
    public Results.FindPharmaciesResult deserialize(JsonParser parser, DeserializationContext context)
            throws IOException
    {
        JsonNode node = parser.getCodec().readTree(parser);
        JsonNode status = node.get("status");
        Class<? extends Results.FindPharmaciesResult> type = status != null && ResultUtils.ALERT.equals(status.asText())
                ? Results.AlertResult.class
                : Results.PharmaciesResult.class;
        return parser.getCodec().treeToValue(node, type);
    }
}
