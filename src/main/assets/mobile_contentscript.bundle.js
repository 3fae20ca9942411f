// Content script that the in-app browser injects into a page (OperationContext): it hands the
// passcard and pattern to replay to the scout, which it loads from the tower with the page's nonce.
(function () {
    window.pwmCurrentPasscard = $current_passcard$;
    window.pwmCurrentPattern = $current_pattern$;
    var scout = document.createElement('script');
    scout.setAttribute('nonce', '$scr_nonce$');
    scout.src = 'http://localhost:8586/scout.android.bundle.js';
    (document.head || document.documentElement).appendChild(scout);
})();
