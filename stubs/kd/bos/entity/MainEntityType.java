package kd.bos.entity;

/**
 * Stand-in for the platform's MainEntityType: the metadata of an entity, here only its name.
 */
public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
