/*
 * Declares a single lookup that returns rebuild operations for a user-id fragment and a contract
 * token.
 */
package app.rebuild;

import java.util.List;

import operations.RebuildOperation;

public interface RebuildOperationsSource {
    List<RebuildOperation> getRebuildOperationsIfCurrentUser(String userIdFragment, String contractToken);
}
