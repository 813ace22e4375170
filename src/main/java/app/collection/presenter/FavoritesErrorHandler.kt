/*
 * Reports any load failure to the attached view, doing nothing once detached.
 */
package app.collection.presenter

internal class FavoritesErrorHandler(
    private val presenter: CollectionPresenterImpl
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        presenter.view?.showError()
    }
}
