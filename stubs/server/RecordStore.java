package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's records: named collections of JSON objects, kept in memory and started
 * from a seed file {"collection": [records...], ...}. Each record has a numeric "id"; new ids
 * continue after the largest seeded one.
 */
final class RecordStore {

    final Map<String, List<JsonObject>> collections = new HashMap<>();

    long nextId = 1;

    /** A null path loads stubs/server/seed.json, or server/seed.json from the class path. */
    RecordStore(String seedPath) throws IOException {
        if (seedPath == null && new File("stubs/server/seed.json").isFile()) {
            seedPath = "stubs/server/seed.json";
        }
        InputStream in = seedPath != null ? Files.newInputStream(new File(seedPath).toPath())
                : RecordStore.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("no seed file: pass one, or run from the project root");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject seed = StubServer.GSON.fromJson(reader, JsonObject.class);
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonObject> records = list(e.getKey());
                for (JsonElement rec : e.getValue().getAsJsonArray()) {
                    records.add(rec.getAsJsonObject());
                    JsonElement id = rec.getAsJsonObject().get("id");
                    if (id != null && id.getAsString().matches("\\d+")) {
                        nextId = Math.max(nextId, id.getAsLong() + 1);
                    }
                }
            }
        }
    }

    List<JsonObject> list(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    /** The records that meet every criterion, in the order they were stored. */
    synchronized List<JsonObject> find(String collection, List<Crit> crits) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rec : list(collection)) {
            boolean all = true;
            for (Crit c : crits) {
                all &= c.matches(rec);
            }
            if (all) {
                found.add(rec);
            }
        }
        return found;
    }

    JsonObject first(String collection, Crit... crits) {
        List<JsonObject> found = find(collection, Arrays.asList(crits));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Stores rec with a new id and create_time; its key field (when absent) and user_id (when
     * absent and userId is known) are filled in too.
     */
    synchronized JsonObject add(String collection, JsonObject rec, String key, String userId) {
        long id = nextId++;
        rec.addProperty("id", id);
        if (!rec.has(key)) {
            rec.addProperty(key, id);
        }
        if (userId != null && !rec.has("user_id")) {
            rec.addProperty("user_id", userId);
        }
        rec.addProperty("create_time", System.currentTimeMillis());
        list(collection).add(rec);
        return rec;
    }

    synchronized void change(List<JsonObject> targets, JsonObject fields) {
        for (JsonObject rec : targets) {
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                rec.add(e.getKey(), e.getValue());
            }
            rec.addProperty("update_time", System.currentTimeMillis());
        }
    }

    /** Each field of flags goes to its value, or to 0 when the record already has that value. */
    synchronized void flip(List<JsonObject> targets, JsonObject flags) {
        for (JsonObject rec : targets) {
            for (Map.Entry<String, JsonElement> e : flags.entrySet()) {
                boolean set = StubServer.text(e.getValue()).equals(StubServer.text(rec.get(e.getKey())));
                rec.add(e.getKey(), set ? new JsonPrimitive(0) : e.getValue());
            }
            rec.addProperty("update_time", System.currentTimeMillis());
        }
    }

    /** Removes the records that meet every criterion; answers how many. */
    synchronized int remove(String collection, List<Crit> crits) {
        int before = list(collection).size();
        list(collection).removeIf(rec -> crits.stream().allMatch(c -> c.matches(rec)));
        return before - list(collection).size();
    }

    /**
     * One filter: the record's field equals one of the values. A strict criterion needs the field; a
     * loose one (a request field) passes records without it, and its text also matches as a part.
     */
    static class Crit {

        final String field;
        final List<String> values;
        final boolean strict;

        Crit(String field, List<String> values, boolean strict) {
            this.field = field;
            this.values = values;
            this.strict = strict;
        }

        boolean matches(JsonObject rec) {
            JsonElement v = rec.get(field);
            if (v == null || v.isJsonNull()) {
                return !strict;
            }
            String have = StubServer.text(v);
            for (String want : values) {
                if (have.equals(want) || !strict && !want.matches("-?\\d+(\\.\\d+)?") && have.contains(want)) {
                    return true;
                }
            }
            return false;
        }
    }
}
