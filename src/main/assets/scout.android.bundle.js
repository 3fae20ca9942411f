// Scout: the page side of auto sign-in, loaded by mobile_contentscript.bundle.js, which leaves the
// passcard and pattern to replay on the page (window.pwmCurrentPasscard, window.pwmCurrentPattern).
// It fills nothing yet.
(function () {
})();
