/*
 * Loads invoices; every action, whatever its type, fetches the same list.
 */
package com.quavebex.dominos.io.repositories.invoices

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.repositories.Repository

class LoadInvoicesAction

class InvoicesRepo(api: Api) : Repository(api) {
    override fun call(action: Any) = api.invoices()
}
