/*
 * Offers three asynchronous lookups, by code, name or keyword, each yielding an AsyncResult of
 * ConvertResult.
 */
package remote.query;

import task.AsyncResult;

public interface StringQueryService {
    AsyncResult<ConvertResult> queryByCode(String code);

    AsyncResult<ConvertResult> queryByName(String name);

    AsyncResult<ConvertResult> queryByKeyword(String keyword);
}
