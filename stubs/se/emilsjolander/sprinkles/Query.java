/*
 * Stand-in for the Sprinkles ORM, which no registry serves: see README.
 */
package se.emilsjolander.sprinkles;

public class Query<T extends Model> {

    private final Class<T> type;

    private Query(Class<T> type) {
        this.type = type;
    }

    public static <T extends Model> Query<T> all(Class<T> type) {
        return new Query<>(type);
    }

    public CursorList<T> get() {
        return new CursorList<>(Sprinkles.getDatabase().query(Model.table(type), null, null, null,
                null, null, null), type);
    }
}
