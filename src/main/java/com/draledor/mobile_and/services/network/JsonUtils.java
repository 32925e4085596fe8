/*
 * Holds the single shared Jackson ObjectMapper and the helpers that turn objects into JSON and
 * JSON back into an object or a list. The request classes call these helpers: serialization errors
 * give null, while parse errors are logged and rethrown for the caller to turn into a ParseError.
 */
package com.draledor.mobile_and.services.network;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.io.IOException;
import java.text.FieldPosition;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class JsonUtils {

    private static String logTag = "MAPPER";
    /**
     * One mapper, built on the first getMapper call and reused by every request and service. The
     * call is synchronized, so no thread sees the mapper before it is configured.
     */
    private static ObjectMapper mapper;


    public static synchronized ObjectMapper getMapper() {
        // The mapper is built and configured on the first call only; later calls return the same
        // instance.
        if( mapper == null ) {
            mapper = new ObjectMapper();

            // Dates are written as ISO 8601 text in the device's default time zone, without
            // milliseconds, because the second argument to ISO8601Utils.format is false.
            mapper.setDateFormat( new ISO8601DateFormat() {
                @Override
                public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
                    return toAppendTo.append(
                            ISO8601Utils.format( date, false, TimeZone.getDefault()
                            )
                    );
                }
            } );
            // Null fields are left out of the JSON output entirely, not written as null.
            mapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );
            // JSON properties with no matching model field are ignored instead of failing the
            // parse, so extra server fields do not break older models.
            mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );

        }
        return mapper;
    }

    public static String toJson( Object obj ) {
        try {
            return getMapper().writeValueAsString( obj );
        } catch (JsonProcessingException e) {
            Log.e( logTag, "Error Parsing JSON", e );
            // A failed serialization returns null, which the request constructors then send as no
            // body.
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> c ) throws Exception {
        try {
            return getMapper().readValue(json, c);
        } catch (IOException | NullPointerException e) {
            Log.e( logTag, "JSON Parse Error on ObjectOrThrow", e );
            // Rethrown after logging, so JacksonRequest catches it and reports a ParseError.
            throw e;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> c ) throws Exception {
        try {
            return getMapper().readValue(
                    json,
                    getMapper().getTypeFactory().constructCollectionType( List.class, c)
            );
        } catch (JsonParseException e) {
            Log.e( logTag, "JSON Parse Error on ObjectOrThrow", e );
            throw e;
        } catch (JsonMappingException e) {
            Log.e( logTag, "JSON Mapping Exception on ObjectOrThrow", e );
            throw e;
        } catch (IOException e) {
            Log.e( logTag, "IOException in ObjectORThrow" , e );
            throw e;
        } catch( NullPointerException e ) {
            Log.e( logTag, "Null Pointer on ObjectOrThrow", e );
            throw e;
        }
    }
}
