/*
 * Stand-in host: the one script of the stand-in issue-tracker server's pages. It records the trace
 * events of each page load and makes the in-page parts of the pages work.
 */
(function () {
    window.pageLoadId = String(Math.random()).substring(2);
    window.traceKeys = [];
    window.trace = function (key) {
        window.traceKeys.push(key);
    };

    function on(id, event, handler) {
        var element = document.getElementById(id);
        if (element) {
            element.addEventListener(event, handler);
        }
    }

    function search(jql) {
        location.href = '/jira/issues/?jql=' + encodeURIComponent(jql);
    }

    function issueNavigator(nav) {
        var latest = 'jira.issue.navigator.latest.search';
        var jql = nav.getAttribute('data-jql');
        if (jql === null && localStorage.getItem(latest) !== null) {
            location.replace('/jira/issues/?jql=' + encodeURIComponent(localStorage.getItem(latest)));
            return;
        }
        localStorage.setItem(latest, jql || '');
        nav.setAttribute('data-mode', nav.getAttribute('data-forced-mode') || localStorage.getItem('jira.search.mode') || 'basic');
        ['basic', 'advanced'].forEach(function (mode) {
            on('switcher-' + mode, 'click', function (e) {
                e.preventDefault();
                nav.setAttribute('data-mode', mode);
                localStorage.setItem('jira.search.mode', mode);
            });
        });
        on('basic-search-form', 'submit', function (e) {
            e.preventDefault();
            var text = document.getElementById('searcher-query').value;
            search(text.trim() ? 'text ~ "' + text.replace(/\\/g, '\\\\').replace(/"/g, '\\"') + '"' : '');
        });
        on('save-filter-button', 'click', function () {
            document.getElementById('save-filter-dialog').classList.remove('hidden');
        });
        document.addEventListener('click', function (e) {
            if (e.target.classList.contains('cancel') || e.target.classList.contains('helptip-close')) {
                e.preventDefault();
                e.target.parentNode.classList.add('hidden');
            }
        });
        window.trace('jira.search.finished');
        nav.classList.add('ready');
    }

    document.addEventListener('DOMContentLoaded', function () {
        if (document.body.getAttribute('data-noalert')) {
            window.alert = function () {};
        }
        var nav = document.getElementById('issue-navigator');
        if (nav) {
            issueNavigator(nav);
        }
    });
})();
