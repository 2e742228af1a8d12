/*
 * Declares no members; tests create one as an anonymous object.
 */
package operations;

public interface RebuildOperation {
}
