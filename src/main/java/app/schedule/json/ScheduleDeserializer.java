/*
 * Gson deserializer for Schedule: it maps the ordinary fields by reflection, then passes a nested
 * "extend" value to the entity as a string.
 */
package app.schedule.json;

import com.draverix.calendar.scheduledata.entities.Schedule;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ScheduleDeserializer implements JsonDeserializer<Schedule> {
    @Override
    public Schedule deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context)
            throws JsonParseException {
        // A new Gson has no custom adapters, so this call maps the fields without coming back into
        // this deserializer.
        Schedule data = new Gson().fromJson(json, Schedule.class);
        JsonElement extension = json.getAsJsonObject().get("extend");
        // An absent or JSON-null "extend" leaves the entity's extension as Gson set it.
        if(extension != null && !extension.isJsonNull()) {
            data.setExtensionFromJson(extension.getAsString());
        }
        return data;
    }
}
