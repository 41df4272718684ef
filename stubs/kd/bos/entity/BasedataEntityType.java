// Stand-in for the host platform: the type of a metadata file of its kind.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
}
