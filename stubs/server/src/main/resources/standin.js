/*
 * Stand-in host: the one script of the stand-in issue-tracker server's pages. It records the trace
 * events of each page load and makes the in-page parts of the pages work.
 */
(function () {
    window.pageLoadId = String(Math.random()).substring(2);
    window.traces = [];
    window.beacons = [];
    window.trace = function (key) {
        window.traces.push({key: key});
    };
    /** The first entry of the list with the key that was recorded after the checkpoint (page load id, position). */
    window.entryAfter = function (list, pageLoadId, position, key) {
        var entries = window[list];
        for (var i = pageLoadId === window.pageLoadId ? position : 0; i < entries.length; i++) {
            if (entries[i].key === key) {
                return entries[i];
            }
        }
        return null;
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
        nav.setAttribute('data-layout', localStorage.getItem('jira.issues.layout') || 'list-view');
        ['list-view', 'split-view'].forEach(function (layout) {
            on('layout-switcher-' + layout, 'click', function (e) {
                e.preventDefault();
                nav.setAttribute('data-layout', layout);
                localStorage.setItem('jira.issues.layout', layout);
                window.trace('jira.search.finished');
            });
        });
        on('add-criteria', 'click', function () {
            document.getElementById('criteria-list').classList.toggle('hidden');
        });
        on('criteria-input', 'input', function () {
            var typed = this.value.toLowerCase(), renamed = false, hint = document.querySelector('.terminology-basic-search-hint');
            [].forEach.call(document.querySelectorAll('#criteria-list li'), function (item) {
                var shown = item.textContent.toLowerCase().indexOf(typed) >= 0;
                item.classList.toggle('hidden', !shown);
                renamed = renamed || shown && item.hasAttribute('data-renamed');
            });
            if (hint) {
                hint.classList.toggle('hidden', !renamed);
            }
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
        window.beacons.push({key: 'jira.issue.nav-detail', report: {readyForUser: performance.now(), isInitial: true}});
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
